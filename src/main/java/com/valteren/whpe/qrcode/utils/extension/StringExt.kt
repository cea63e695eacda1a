package com.valteren.whpe.qrcode.utils.extension

import com.valteren.whpe.qrcode.utils.numberFormat

/**
 * 按字节截取十六进制字符串，每个字节占两个字符
 */
fun String.subByte(startByte: Int, endByte: Int): String {
    if (this.length % 2 != 0) {
        throw IllegalArgumentException("only support even length")
    } else {
        if (startByte > this.toByteArray().size / 2) {
            throw IllegalArgumentException("startByte out of range")
        } else {
            // The byte count is the encoded array's size halved, and an endByte at or past it runs
            // to the string end; for example, "A1B2C3".subByte(1, 2) gives "B2".
            val end = if (endByte < this.toByteArray().size / 2) {
                endByte * 2
            } else {
                this.length
            }
            return this.substring(startByte * 2, end)
        }
    }
}

/**
 * 将字符串按照 len 个字符分组，长度不能整除时末尾补0
 */
fun String.splitByLen(len: Int): ArrayList<String> {
    val strings = ArrayList<String>()
    var str = this
    if (str.length % len != 0) {
        System.out.println("长度不能等份切割，最后一个字节进行右补0，补足为等长")
        // Pads to the next multiple of len; for example, length 5 with len 2 becomes 6.
        str = numberFormat.toWantLengthR(str, len - str.length % len + str.length, "0")
    }
    val strLen = str.length / len
    for (i in 0 until strLen) {
        strings.add(str.substring(i * len, (i + 1) * len))
    }
    return strings
}

fun String.toUnicode(): String {
    val atChar = toCharArray()
    val valueString = StringBuffer()
    for (char in atChar) {
        valueString.append("\\u${Integer.toHexString(char.toInt())}")
    }
    return valueString.toString()
}

fun String.unicodeToString(): String {
    val sb = StringBuffer()
    val charArr = split("\\u")
    for (i in 1 until charArr.size) {
        sb.append(charArr[i].toInt(16).toChar())
    }
    return sb.toString()
}

fun String.ascii2Str(): String {
    if (length % 2 != 0) {
        return ""
    } else {
        val byteArr = numberFormat.HexToByteArr(this)
        return String(byteArr)
    }
}
