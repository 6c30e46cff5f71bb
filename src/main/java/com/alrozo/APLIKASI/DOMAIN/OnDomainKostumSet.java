/*
 * Callback reporting whether a custom domain ended up set.
 */
package com.alrozo.APLIKASI.DOMAIN;

public interface OnDomainKostumSet {
    public void onDomainset(Boolean suksesSet);
}
