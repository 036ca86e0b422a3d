package sb.util;

import java.awt.Toolkit;

public class FontConverter {

    private static final int startIndex = 2;
    public static final int WIN_DPI = 96;
    public static final int DEFAULT_DPI = 72;
    public static final int DPI =
      Toolkit.getDefaultToolkit().getScreenResolution();

    public static final int[] REAL_FONT_SIZES = new int[]{2, 4, 5, 6, 8, 10, 11, 12, 13,
                                                15, 16, 17, 19, 20, 21, 23, 24, 25, 27,
                                                28, 29, 31, 32, 33, 35, 36, 37, 39,
                                                40, 41, 43, 46, 48, 50, 52, 54, 55,
                                                56, 57, 58, 60, 61, 63, 64, 65, 66,
                                                67, 69, 70, 72, 73, 75, 76, 78, 79,
                                                80, 81, 83, 85, 86, 87, 88, 89, 90,
                                                91, 92, 93, 95, 97, 98, 99};

    /**
     * Converts the provided font size value to the corresponding CSS font size value.
     * @param size the java size
     * @return the converted font size value
     */
    public static int getRealSizeForJavaSize(int size) {
        return getRealSizeForJavaSize(size, true);
    }

   /**
     * Converts the provided font size value to the corresponding CSS font size value.
     * @param size the java size
     * @return the converted font size value
     */
    public static int getRealSizeForJavaSize(int size, boolean ignore) {
        if (!ignore) {
            int result = Math.round(size * 0.75f);
            if (result <= 1) {
                result = startIndex;
            }
            for (int i = 0; i < REAL_FONT_SIZES.length; i++) {
                if (size == REAL_FONT_SIZES[i]) {
                    result = startIndex+i;
                    break;
                }
            }
            return result;
        }
        return size;
    }

    /**
     * Converts the provided font size value in CSS units to points units.
     * @param size font size value in CSS units
     * @return the converted font size value
     */
    public static int getJavaSizeForRealSize(int size) {
        return getJavaSizeForRealSize(size, true);
    }

    /**
     * Converts the provided font size value in CSS units to points units.
     * @param size font size value in CSS units
     * @return the converted font size value
     */
    public static int getJavaSizeForRealSize(int size, boolean ignore) {
        if (!ignore) {
            int result = Math.round(size / 0.75f);
            if (size >= 3 && size <= 72) {
               result =  REAL_FONT_SIZES[size-startIndex];
            }
            return result;
        }
        return size;
    }

}
