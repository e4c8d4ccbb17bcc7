// Stand-in for com.baidu.idl.facesdk.FaceSDK (face-liveness SDK): the image formats the tracker takes.
package com.baidu.idl.facesdk;

public class FaceSDK {

    public enum ImgType {
        ARGB
    }
}
