// Stand-in for MuPDF's LinkInfo (MuPDF is a native renderer that can't be had here): the app only
// declares a field of this type and never reads a link, so the type carries nothing.
package com.artifex.mupdfdemo;

/**
 * Empty in this stub, unlike MuPDF's LinkInfo, which carries the link's rectangle.
 */
public class LinkInfo {
}
