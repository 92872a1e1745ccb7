// Stand-in for an obfuscated class of the CC (bokecc) video SDK, com.bokecc.sdk.mobile.b.b (not served by any
// registry; its real name is not known, a download record of some kind). The app only names it as the value
// type of MicroCourseDescriptionFragment.downloadInfoMap, which nothing fills.
package com.bokecc.sdk.mobile.b;

public class b {
}
