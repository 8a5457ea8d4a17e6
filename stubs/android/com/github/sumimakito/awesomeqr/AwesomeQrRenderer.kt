// Stand-in for AwesomeQRCode (not served) AwesomeQrRenderer and RenderResult: draws a real QR code of the content,
// encoded with ZXing core, in the option's colours, inside a border of the background colour.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

class AwesomeQrRenderer {
    companion object {
        @JvmStatic
        fun render(renderOptions: RenderOption): RenderResult {
            val size = renderOptions.size
            val border = renderOptions.borderWidth
            val color = renderOptions.color
            require(renderOptions.content.isNotEmpty()) { "Content cannot be empty." }
            val matrix = Encoder.encode(renderOptions.content, ErrorCorrectionLevel.M).matrix
            val inner = size - 2 * border
            require(border >= 0 && inner >= matrix.width) { "Size $size with border $border has no room for the QR code." }
            val pixels = IntArray(size * size) {
                val x = it % size - border
                val y = it / size - border
                when {
                    x < 0 || y < 0 || x >= inner || y >= inner -> color.background
                    matrix.get(x * matrix.width / inner, y * matrix.width / inner).toInt() == 1 -> color.dark
                    else -> color.light
                }
            }
            return RenderResult(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888))
        }
    }
}

class RenderResult(val bitmap: Bitmap?)
