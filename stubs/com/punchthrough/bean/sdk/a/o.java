// Stand-in for the LightBlue Bean SDK's scratch banks (the Bean SDK is not served), under the name the code imports.
package com.punchthrough.bean.sdk.a;

public enum o {
    BANK_1, BANK_2, BANK_3, BANK_4, BANK_5
}
