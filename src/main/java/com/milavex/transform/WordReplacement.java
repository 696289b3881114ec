/*
 * Masks text by replacing each character with code 0 to 255 by '*'; characters outside that range,
 * such as CJK text, show unchanged since getOriginal does not list them.
 */
package com.milavex.transform;

import android.text.method.ReplacementTransformationMethod;

//将字符显示为*的转换方法，使用：EditText.setTransformationMethod(new WordReplacement());
public class WordReplacement extends ReplacementTransformationMethod {
String strWord = null;

 //要替换的原字符
 @Override
 protected char[] getOriginal() {
    strWord = "";
    for (char i = 0; i < 256; i++) {
     strWord += String.valueOf(i);
    }
     return strWord.toCharArray();
    }

 //替换成的字符
 @Override
    protected char[] getReplacement() {
     char[] newChar = new char[256];
     int index = 0;
     // index, not c, drives the writes, filling all 256 slots to line up one-to-one with
     // getOriginal.
     for (char c : newChar) {
         newChar[index] = '*';
         index++;
    }
     return newChar;
 }
}
