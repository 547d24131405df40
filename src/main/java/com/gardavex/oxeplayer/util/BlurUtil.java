/*
 * Blurs a bitmap with RenderScript's intrinsic blur after first shrinking it by a scale factor,
 * and appends the original size, the radius and the elapsed milliseconds to the caller's
 * StringBuilder as a log. The result keeps the scaled size, so a 1000 x 500 image at scale 0.25
 * comes back as 250 x 125.
 */
package com.gardavex.oxeplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 来处理模糊效果的
 */

public class BlurUtil {

    /**
     * radius must lie in the 0 < radius <= 25 range that ScriptIntrinsicBlur accepts. Scale must
     * leave at least one pixel in each direction after rounding, because createScaledBitmap
     * rejects a zero width or height.
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, float radius, float scale, StringBuilder builder) {
        long currenttime = System.currentTimeMillis();
        builder.append("图片原始宽高" + image.getWidth() + " * " + image.getHeight());
        builder.append("\n");
        builder.append("模糊半径" + radius);
        builder.append("\n");
        // 将缩放后的图片做为预渲染的图片
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), false);
        // 创建一张渲染后的输出图片
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        // Both allocations belong to the same RenderScript context: the script reads the first and
        // writes into the second.
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // 设置渲染的模糊程度
        blurScript.setRadius(radius);
        // 设置blurScript对象的输入内存
        blurScript.setInput(tmpIn);
        // 将输出数据保存到输出内存中
        blurScript.forEach(tmpOut);

        // 将输出内存中的数据复制到输出图片
        tmpOut.copyTo(outputBitmap);
        // 释放RenderScript占用的资源
        tmpIn.destroy();
        // The allocations are destroyed only after copyTo, which still needs the output
        // allocation.
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        // The time covers scaling, blurring and copying, not just the blur itself.
        builder.append("耗时" + " " + (System.currentTimeMillis() - currenttime));
        return outputBitmap;
    }
}
