// Stand-in for the Baidu map SDK: a search result type the app names but never reads.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
