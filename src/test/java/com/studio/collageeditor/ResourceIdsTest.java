/*
 * Reads the generated R fields by reflection and checks two kinds of rules: fixed raw numbers that
 * must equal named resources, and runs of resources whose ids must be consecutive. Code elsewhere
 * walks these resources as base + i. A renamed resource fails through a reflection lookup, and a
 * reordered or shifted one fails through a value mismatch.
 */
package com.studio.collageeditor;

import com.multimedia.photocollage.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The code walks several resources as base + i and names some by raw number: those ids must hold.
 */
public class ResourceIdsTest {

    /**
     * Reads a public static int field by name; a missing name throws NoSuchFieldException, which
     * fails the test.
     */
    private static int id(Class<?> type, String name) throws Exception {
        return type.getField(name).getInt(null);
    }

    /**
     * Checks count names formatted from `from` onward against base, base + 1, and so on. For
     * example, "text_texture_%02d" with from 1 and count 20 expects text_texture_01 at base and
     * text_texture_20 at base + 19. The message names the resource that broke the run.
     */
    private static void assertRun(Class<?> type, String format, int from, int count, int base) throws Exception {
        for (int i = 0; i < count; i++) {
            assertEquals(String.format(format, from + i), base + i, id(type, String.format(format, from + i)));
        }
    }

    @Test
    public void runsAndPinnedIdsHold() throws Exception {
        // BottomBarController: icons 2130837594 + i, labels 2131230746 + i, for 7 tools.
        String[] tools = {"01_proportion", "02_layout", "03_border", "04_background", "05_frame", "06_sticker", "07_text"};
        for (int i = 0; i < tools.length; i++) {
            assertEquals(2130837594 + i, id(R.drawable.class, "bottom_tool_" + tools[i]));
            assertEquals(2131230746 + i, id(R.string.class, "bottom_tool_" + tools[i]));
        }
        // CollageEditPresenter: 29 backgrounds from 2130837896, 20 text textures from 2130837983.
        assertEquals(2130837896 + 15 + 1, R.drawable.collage_bg_04_casualfun_02);
        assertEquals(2130837896 + 15 + 7, R.drawable.collage_bg_04_casualfun_08);
        // The six paper backgrounds follow from base + 23, that is, base + 23 through base + 28.
        assertRun(R.drawable.class, "collage_bg_05_paper_%02d", 1, 6, 2130837896 + 23);
        assertRun(R.drawable.class, "text_texture_%02d", 1, 20, 2130837983);
        // SubMenuController and LayoutTemplateBase walk these as base + i.
        assertRun(R.drawable.class, "btn_collage_proportion_%02d", 1, 2, R.drawable.btn_collage_proportion_01);
        // The number of layout buttons for 2 to 6 photos, indexed by n - 2; for example, 4 photos
        // gives 15.
        int[] layouts = {10, 14, 15, 15, 12};
        for (int n = 2; n <= 6; n++) {
            // Each layout family is anchored at its own _01 id, so only contiguity is checked, not
            // where the family starts.
            assertRun(R.drawable.class, "btn_collage_layout_0" + n + "_%02d", 1, layouts[n - 2], id(R.drawable.class, "btn_collage_layout_0" + n + "_01"));
        }
        assertRun(R.drawable.class, "ic_bag_%02d", 0, 30, R.drawable.ic_bag_00);
        assertRun(R.drawable.class, "ic_thum_frames_%02d", 0, 26, R.drawable.ic_thum_frames_00);
        assertRun(R.drawable.class, "ic_text_%02d", 1, 20, R.drawable.ic_text_01);
        for (String ratio : new String[]{"1to1", "9to16"}) {
            for (int style = 1; style <= 4; style++) {
                String first = "collage_photo_frame_" + ratio + "_00" + style + "_%02d";
                // For example, ratio 1to1 and style 1 check collage_photo_frame_1to1_001_01
                // through _05 as five consecutive ids.
                assertRun(R.drawable.class, first, 1, 5, id(R.drawable.class, String.format(first, 1)));
            }
        }
        // ColorPickerPopup and ModifyPopup find their views as base + i.
        assertRun(R.id.class, "collage_colorpicker_color_%02d", 1, 14, R.id.collage_colorpicker_color_01);
        assertEquals(R.id.collage_modify_01_replace + 1, R.id.collage_modify_02_remove);
    }
}
