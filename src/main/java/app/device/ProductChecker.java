/*
 * A single static check compares Build.PRODUCT against a fixed set of product names; a null
 * product returns false. DeviceInfo.isModelCompatible uses it only for models with the "M200"
 * prefix that its exact-prefix test did not already accept.
 */
package app.device;

import android.os.Build;

public class ProductChecker {

    /**
     * 当前设备的 Build.PRODUCT 是否在下列小米设备名单中
     *
     * @return 是否在名单中
     */
    public static boolean isSpecialProduct() {
        String product = Build.PRODUCT;
        if (product == null) {
            return false;
        }

        // A string switch matches with equals, so the match is exact and case-sensitive; a product
        // with a suffix or different case falls through to default and returns false.
        switch (product) {
            case "mayfly":
            case "thor":
            case "unicorn":
            case "daumier":
            case "taoyao":
            case "zijin":
            case "zeus":
            case "psyche":
            case "cupid":
            case "mona":
            case "lisa":
            case "agate":
            case "vili":
            case "odin":
            case "cetus":
            case "renoir":
            case "star":
            case "courbet":
            case "thyme":
            case "venus":
            case "cas":
            case "toco":
            case "vangogh":
            case "monet":
            case "cmi":
            case "crux":
            case "laurel":
            case "laurus":
            case "pyxis":
            case "vela":
            case "andromeda":
            case "cepheus":
            case "grus":
                return true;
            default:
                return false;
        }
    }
}
