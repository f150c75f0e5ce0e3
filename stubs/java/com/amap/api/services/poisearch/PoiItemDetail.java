/*
 * Stand-in for the map search server's place details (com.amap.api.services.poisearch.PoiItemDetail),
 * the type of OnPoiSearchListener.onPoiItemDetailSearched. The app asks for no details, so the
 * stand-in never makes one.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
