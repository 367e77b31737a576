// Stand-in for the LightBlue Bean SDK's listener (the Bean SDK is not served), under the name the code imports.
// a() connected; b() connection failed; c() disconnected; a(int) RSSI read; a(byte[]) serial message received;
// a(j) error; a(o, byte[]) scratch value changed.
package com.punchthrough.bean.sdk;

import com.punchthrough.bean.sdk.a.j;
import com.punchthrough.bean.sdk.a.o;

public interface c_2 {

    void a();

    void b();

    void c();

    void a(int rssi);

    void a(byte[] data);

    void a(j error);

    void a(o bank, byte[] value);
}
