/*
 * Holds one address entry as ten strings supplied through the constructor. Seven of them also have
 * setters, while delivery_setting, origin_setting and data_tambahan can only be read after
 * construction.
 */
package com.alrozo.TOKO.ALAMAT;

public class list_alamat {

 private String id_origin,nama_pengirim,provinsi,kota,kode_pos,no_hp,kecamatan;
 private String delivery_setting,origin_setting,data_tambahan;
 public String getKecamatan() {
  return kecamatan;
 }

 /**
  * Getter for the data_tambahan field; unlike the other getters, its name drops the underscore.
  */
 public String getDataTambahan() {
  return data_tambahan;
 }

 public String getDelivery_setting() {
  return delivery_setting;
 }

 public void setKecamatan(String kecamatan) {
  this.kecamatan = kecamatan;
 }

 public String getId_origin() {
  return id_origin;
 }

 public void setId_origin(String id_origin) {
  this.id_origin = id_origin;
 }

 public String getNama_pengirim() {
  return nama_pengirim;
 }

 public void setNama_pengirim(String nama_pengirim) {
  this.nama_pengirim = nama_pengirim;
 }

 public String getProvinsi() {
  return provinsi;
 }

 public void setProvinsi(String provinsi) {
  this.provinsi = provinsi;
 }

 public String getKota() {
  return kota;
 }

 public void setKota(String kota) {
  this.kota = kota;
 }

 public String getKode_pos() {
  return kode_pos;
 }

 public void setKode_pos(String kode_pos) {
  this.kode_pos = kode_pos;
 }

 public String getNo_hp() {
  return no_hp;
 }

 public String getOrigin_setting() {
  return origin_setting;
 }

 public void setNo_hp(String no_hp) {
  this.no_hp = no_hp;
 }

 /**
  * Arguments are assigned by position, so callers must pass them in exactly this order; swapping
  * two strings still compiles but silently mixes up the fields. Values are stored as given, null
  * included.
  */
 public list_alamat(String id_origin, String nama_pengirim, String provinsi, String kota, String kode_pos, String no_hp, String kecamatan,String delivery_setting,String origin_setting,String data_tambahan) {
  this.id_origin = id_origin;
  this.nama_pengirim = nama_pengirim;
  this.provinsi = provinsi;
  this.kota = kota;
  this.kode_pos = kode_pos;
  this.no_hp = no_hp;
  this.kecamatan = kecamatan;
  this.delivery_setting = delivery_setting;
  this.origin_setting = origin_setting;
  this.data_tambahan = data_tambahan;
 }

}
