// Stand-in for the LightBlue Bean SDK's error kinds (the Bean SDK is not served), under the name the code imports.
package com.punchthrough.bean.sdk.a;

public enum j {
    UNKNOWN
}
