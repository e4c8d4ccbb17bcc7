package com.ixvorio.register.activation.hx.weight;

/**
 * 手写签名动作回调
 */
public interface signatureActionInterface {
    /**
     * @param flag 0: 开始书写
     */
    void getFingureAction(int flag);
}
