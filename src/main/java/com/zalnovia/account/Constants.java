/*
 * Holds the fixed int and string value sets that the account API's parameters take, each written
 * as an annotation type whose fields are the allowed values, with @IntDef or @StringDef letting
 * Android lint flag a literal outside the set wherever that annotation marks a parameter or field.
 */
package com.zalnovia.account;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

public class Constants {

    /**
     * Fields of an annotation type are implicitly public static final, so callers read these as
     * Constants.UpgradeType.General and so on.
     */
    @IntDef({
            UpgradeType.General,
            UpgradeType.Silent,
    })
    public @interface UpgradeType {
        int General = 0; //普通升级
        int Silent = 1;  //静默升级
    }

    /**
     * The javadoc of acquireAuthCode names this set for its type argument.
     */
    @IntDef({
            AuthCodeType.AppAuthCode,
            AuthCodeType.PinAuthCode
    })
    public @interface AuthCodeType {
        int AppAuthCode = 0;
        int PinAuthCode = 1;
    }

    @IntDef({
        TokenType.AppToken,
            TokenType.RefreshToken
    })
    public @interface TokenType {
        int AppToken = 0,
                RefreshToken = 1;
    }

    /**
     * The one allowed value is 1, so 0 is outside this set; the javadoc of reportUpgradeEvents
     * names it for upgradeType.
     */
    @IntDef({
            ReportUpgradeType.UpgradeAll
    })
    public @interface ReportUpgradeType {
        int UpgradeAll = 1;
    }

    /**
     * Codes are two-character strings and match only exactly, so "7" is not the same code as "07".
     */
    @StringDef({
            ReportUpgradeEventCode.CheckFailed,
            ReportUpgradeEventCode.CheckSucess,
            ReportUpgradeEventCode.DownLoadFailed,
            ReportUpgradeEventCode.DownLoadSucess,
            ReportUpgradeEventCode.DownLoadStart,
            ReportUpgradeEventCode.InstallFailed,
            ReportUpgradeEventCode.InstallSucess,
            ReportUpgradeEventCode.InstallStart
    })
    public @interface ReportUpgradeEventCode {
        String
                CheckFailed = "07",
                CheckSucess = "06",
                DownLoadFailed = "05",
                DownLoadSucess = "04",
                DownLoadStart = "03",
                InstallFailed = "10",
                InstallSucess = "09",
                InstallStart = "08";

    }

    /**
     * The javadoc of reportUpgradeEvents names this set for its state argument; the set holds no
     * "0" or "1".
     */
    @StringDef({
            ReportInstallSubCode.InstallFailedApkIllegal,
            ReportInstallSubCode.InstallFailedCannotGetPkgmanager,
            ReportInstallSubCode.InstallFailedNoPermision,
            ReportInstallSubCode.InstallFailedPkgnameIllegal,
    })
    public @interface ReportInstallSubCode {
        String
                InstallFailedCannotGetPkgmanager = "2",
                InstallFailedPkgnameIllegal = "3",
                InstallFailedApkIllegal = "4",
                InstallFailedNoPermision = "5";

    }

    @IntDef({
            NativeObjectType.AsynResultCallback,
            NativeObjectType.UpgradeCallback
    })
    public @interface NativeObjectType {
        int AsynResultCallback = 1;
        int UpgradeCallback = 2;
    }

}
