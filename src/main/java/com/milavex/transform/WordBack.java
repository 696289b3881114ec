/*
 * Maps each character code 0 to 255 to itself, so text shows as typed, for example to reveal a
 * field masked with WordReplacement; characters above 255 are not in the table and pass through
 * too.
 */
package com.milavex.transform;

import android.text.method.ReplacementTransformationMethod;

//按原字符显示的转换方法，使用：EditText.setTransformationMethod(new WordBack());
public class WordBack extends ReplacementTransformationMethod {
    String strWord = null;

    //要替换的原字符
    @Override
    protected char[] getOriginal() {
        // Rebuilt on every call; entry n holds the char whose code is n.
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
        char[] old = getOriginal();
        for (int index = 0; index < 256; index++) {
            newChar[index] = old[index];
        }
        return newChar;
    }
}
