/*
 * Splits a list into consecutive len-sized groups, with any remainder in a shorter last group.
 */
package com.valteren.whpe.qrcode.utils.extension

/**
 * 将列表按照每组 len 个元素分组，最后一组可不足 len 个
 */
fun List<Any>.splitByLen(len: Int): ArrayList<List<Any>> {
    val strings = ArrayList<List<Any>>()
    val strLen = if (size % len == 0) {
        size / len
    } else {
        size / len + 1
    }
    if (isNotEmpty()) {
        for (i in 0 until strLen) {
            try {
                // With size 7 and len 3, the third subList(6, 9) throws, so the catch adds
                // subList(6, 7) instead.
                strings.add(subList(i * len, (i + 1) * len))
            } catch (e: Exception) {
                e.printStackTrace()
                strings.add(subList(i * len, size))
            }
        }
    }

    return strings
}
