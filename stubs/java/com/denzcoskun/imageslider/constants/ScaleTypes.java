// Stand-in for the image slider library's (com.denzcoskun.imageslider) scale types: the library
// is not served here. Only FIT, the one value the app uses, is kept.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
