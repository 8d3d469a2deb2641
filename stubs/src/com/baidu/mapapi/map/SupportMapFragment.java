// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.SupportMapFragment. The app only names it
// as a field type (baiduInitial) and never makes one, so it carries no members.
package com.baidu.mapapi.map;

public class SupportMapFragment {
}
