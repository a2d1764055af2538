/*
 * Queries a vendor-specific notch helper class by reflection, so the app still runs where that
 * class is absent. Each method loads the class through the context's class loader and invokes a
 * static no-argument method. On any Throwable it falls back to {0, 0} or false.
 */
package app.util;

import android.content.Context;

import java.lang.reflect.Method;

public class NotchUtil {

    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The method is static, so invoke ignores the receiver passed to it. A result that is
            // not an int array throws and leaves the {0, 0} default.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }

        return ret;
    }

    public static boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }
}
