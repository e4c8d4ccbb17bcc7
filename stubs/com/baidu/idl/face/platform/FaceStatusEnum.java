// Stand-in for com.baidu.idl.face.platform.FaceStatusEnum (face-liveness SDK): the states a liveness run ends in.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout,
    /** The licence check refused the SDK, so no liveness run takes place. */
    Error_LicenseNotSuccess
}
