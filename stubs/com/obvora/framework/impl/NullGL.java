/* Stand-in: a GL10 that draws nothing, for the start and the tests on a machine with no GL. */
package com.obvora.framework.impl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class NullGL {
    /** Every call does nothing and gives 0, false or null. */
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
