// Stand-in for com.baidu.idl.face.platform.LivenessTypeEnum (face-liveness SDK): the actions a liveness run asks for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth
}
