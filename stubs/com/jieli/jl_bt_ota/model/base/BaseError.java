/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.model.base;

public class BaseError {

    private final int code;
    private final int subCode;
    private final int opCode;
    private final String message;

    public BaseError(int code, int subCode, int opCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.opCode = opCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", subCode=" + subCode + ", opCode=" + opCode
                + ", message='" + message + "'}";
    }
}
