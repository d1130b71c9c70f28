// Stand-in for the WeChat OpenSDK (served, but its classes carry no stack maps and do not load on
// the JVM; a billing service): the command type of a pay request.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
