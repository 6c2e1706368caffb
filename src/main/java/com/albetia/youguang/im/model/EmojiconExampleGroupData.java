/*
 * Builds, once at class load, a single emoji group of big-expression icons from two parallel
 * drawable arrays, and returns that same shared instance from getData. Each entry gets a
 * sequential name and identity code.
 */
package com.albetia.youguang.im.model;

import com.albetia.youguang.R;

import java.util.Arrays;

public class EmojiconExampleGroupData {

    private static int[] icons = new int[] {
            R.drawable.emoji_1,
    };

    private static int[] bigIcons = new int[]{
            R.drawable.emoji_1,
    };

    /**
     * Must stay below icons and bigIcons, since static fields initialise in source order. Declared
     * above them, createData would see null arrays.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();

    private static EaseEmojiconGroupEntity createData(){
        EaseEmojiconGroupEntity easeEmojiconGroupEntity = new EaseEmojiconGroupEntity();
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for(int i = 0; i < icons.length; i++){
            datas[i] = new EaseEmojicon(icons[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            // bigIcons must be at least as long as icons, or this indexing throws
            // ArrayIndexOutOfBoundsException.
            datas[i].setBigIcon(bigIcons[i]);
            datas[i].setName("测试" + (i+1));
            // The first entry gets the code em1001 (1000 + 0 + 1), the second em1002.
            datas[i].setIdentityCode("em" + (1000 + i+1));
        }
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // entries.
        easeEmojiconGroupEntity.setEmojiconList(Arrays.asList(datas));
        easeEmojiconGroupEntity.setIcon(R.drawable.emoji_1);
        easeEmojiconGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);

        return easeEmojiconGroupEntity;
    }

    public static EaseEmojiconGroupEntity getData(){
        return DATA;
    }
}
