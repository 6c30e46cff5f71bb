/*
 * Names the three bulk member actions; each name is sent as the request's action value.
 */
package com.alrozo.TOKO.MEMBER;

enum AksiSelected{
    hapus,membership,status_akun
}
