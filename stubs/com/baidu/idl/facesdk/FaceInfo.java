// Stand-in for com.baidu.idl.facesdk.FaceInfo (face-liveness SDK): one face the tracker found.
package com.baidu.idl.facesdk;

public class FaceInfo {

    /** Face width and centre, in pixels of the image handed to the tracker. */
    public int mWidth;
    public int mCenter_x;
    public int mCenter_y;
}
