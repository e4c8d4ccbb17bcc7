/*
 * Callback that receives the confirmed date selection as an int array.
 */
package com.ixvorio.register.activation.hx.weight;

/**
 * 选择时间确定回调
 */
public interface ChooseDateInterface {
    public void sure(int[] data);
}
