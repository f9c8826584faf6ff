package com.zalvidor.wave512.thinclient.util

object DeviceConstants {
    /**
     * Manufacturer of the device
     * @hide
     */
    const val MSI: String = "Motorola Solutions"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    const val ZEBRA: String = "Zebra Technologies"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    const val SONIM: String = "SONIM"

    /**
     * Older manufacturer name of Sonim devices, checked as well as [SONIM]
     * @hide
     */
    const val SONIM_OLD: String = "Sonimtech"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    public const val KYOCERA: String = "KYOCERA"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    public const val BITTIUM: String = "Bittium"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    public const val KYOCERA_OLD: String = "kyocera"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6790TM: String = "E6790TM"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6790: String = "KYOCERA-E6790"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6715: String = "E6715"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6782: String = "E6782"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6830: String = "E6830"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6820: String = "KYOCERA-E6820"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val KYOCERA_E6810: String = "E6810"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val BITTIUM_TOUGH_MOBILE: String = "Bittium Tough Mobile"

    /**
     * Model prefix of Sonim XP5 devices
     * @hide
     */
    private const val SONIM_XP5: String = "XP5"

    /**
     * Model prefix of Sonim XP6 devices
     * @hide
     */
    private const val SONIM_XP6: String = "XP6"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_XP_5800: String = "XP5800"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_XP_5700: String = "XP5700"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_XP_6700: String = "XP6700"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_XP_7700: String = "XP7700"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_SMART_EX_01: String = "Smart-Ex 01"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val SONIM_XP_8800: String = "XP8800"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val ZEBRA_TC75: String = "TC75"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_L10: String = "LEX L10"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_10G: String = "LEX L10g"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_L11: String = "LEX L11"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_L10I: String = "LEX L10i"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_L10IG: String = "LEX L10ig"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_C10: String = "LEX C10"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val LEX_F10: String = "LEX F10"

    /**
     * Manufacturer name compared against "Build.MANUFACTURER"
     * @hide
     */
    const val BLUEBIRD: String = "Bluebird"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    const val BLUEBIRD_EF500: String = "EF500"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val SAMSUNG_GALAXY_LIGHT: String = "SGH-T399"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val NEXUS_5X: String = "Nexus 5X"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val SAMSUNG_S5_ACTIVE: String = "SAMSUNG-SM-G870A"

    /**
     * Model name compared against "Build.MODEL"
     * @hide
     */
    public const val SAMSUNG_S5: String = "SM-G900V"

    /** @hide  */
    //MSI supported list
    @JvmStatic
    public val supportedExternalButtonMSIDevices: List<String>
        get() = listOf(
            LEX_10G,
            LEX_L10
        )

    /** @hide  */
    //Zebra supported list
    @JvmStatic
    public val supportedExternalButtonZebraDevices: List<String>
        get() = listOf(
            ZEBRA_TC75
        )

    /** @hide  */
    //Bluebird supported list
    @JvmStatic
    public val supportedExternalButtonBluebirdDevices: List<String>
        get() = listOf(
            BLUEBIRD_EF500
        )

    /** @hide  */
    //Sonim supported list
    @JvmStatic
    public val supportedExternalButtonSonimDevices: List<String>
        get() = listOf(
            SONIM_SMART_EX_01,
            SONIM_XP_5800,
            SONIM_XP_5700,
            SONIM_XP_6700,
            SONIM_XP_7700,
            SONIM_XP_8800
        )

    /** @hide  */
    //Kyocera supported list
    @JvmStatic
    public val supportedExternalButtonKyoceraDevices: List<String>
        get() = listOf(
            KYOCERA_E6790TM,
            KYOCERA_E6790,
            KYOCERA_E6715,
            KYOCERA_E6782,
            KYOCERA_E6830,
            KYOCERA_E6820,
            KYOCERA_E6810
        )

    /** @hide  */
    //Bittium supported list
    @JvmStatic
    public val supportedExternalButtonBittiumDevices: List<String>
        get() = listOf(
            BITTIUM_TOUGH_MOBILE
        )

    /** @hide  */
    @JvmStatic
    public fun isXP5(manufacturer: String, model: String): Boolean {
        return (manufacturer == SONIM_OLD || manufacturer == SONIM)
                && model.startsWith(SONIM_XP5)
    }

    /** @hide  */
    @JvmStatic
    public fun isXP5orXP6(manufacturer: String, model: String): Boolean {
        return isXP5(manufacturer, model) || isXP6(manufacturer, model)
    }

    /** @hide  */
    @JvmStatic
    public fun isXP6(manufacturer: String, model: String): Boolean {
        return (manufacturer == SONIM_OLD || manufacturer == SONIM)
                && model.startsWith(SONIM_XP6)
    }

    /** @hide  */
    //To check if the device is XP 7700
    @JvmStatic
    public fun isXP7700(manufacturer: String, model: String): Boolean {
        return (manufacturer == SONIM_OLD || manufacturer == SONIM)
                && model == SONIM_XP_7700
    }

    /** @hide  */
    @JvmStatic
    public val supportedKyoceraMDMDevices: List<String>
        get() = listOf(
            KYOCERA_E6810,
            KYOCERA_E6820,
            KYOCERA_E6830,
            KYOCERA_E6790,
            KYOCERA_E6790TM
        )
}
