package com.huawei.usp;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the stack's value bundle (the stack is not in the repository and can't be had):
 * uint, String and byte[] values by tag, all at index 0.
 */
public class UspBundle {
    private final Map<Integer, Integer> uints = new LinkedHashMap<>();
    private final Map<Integer, String> strings = new LinkedHashMap<>();
    private final Map<Integer, byte[]> byteArrays = new LinkedHashMap<>();

    /** Takes each value that loopGetter hands on, with the cookie given to it. */
    public interface GetRunner {
        int doUint(Object cookie, int uiTag, int uiIdx, int uiVal);

        int doString(Object cookie, int uiTag, int uiIdx, String strVal);

        int doByteArray(Object cookie, int uiTag, int uiIdx, byte[] bstrVal);

        int doHandle(Object cookie, int uiTag, int uiIdx, long hVal);

        int doBundle(Object cookie, int uiTag, int uiIdx, UspBundle bund);
    }

    public int addUint(int uiTag, int uiVal) {
        uints.put(uiTag, uiVal);
        return 0;
    }

    public int addString(int uiTag, String strVal) {
        strings.put(uiTag, strVal);
        return 0;
    }

    public int addByteArray(int uiTag, byte[] bstrVal) {
        byteArrays.put(uiTag, bstrVal);
        return 0;
    }

    public int getUint(int uiTag, int uiDft) {
        Integer val = uints.get(uiTag);
        return (val == null) ? uiDft : val;
    }

    public String getString(int uiTag) {
        return strings.get(uiTag);
    }

    public byte[] getByteArray(int uiTag) {
        return byteArrays.get(uiTag);
    }

    public int loopGetter(Object cookie, GetRunner runner) {
        uints.forEach((tag, val) -> runner.doUint(cookie, tag, 0, val));
        strings.forEach((tag, val) -> runner.doString(cookie, tag, 0, val));
        byteArrays.forEach((tag, val) -> runner.doByteArray(cookie, tag, 0, val));
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder().append(uints).append(strings);
        byteArrays.forEach((tag, val) -> out.append(' ').append(tag).append('=').append(Arrays.toString(val)));
        return out.toString();
    }
}
