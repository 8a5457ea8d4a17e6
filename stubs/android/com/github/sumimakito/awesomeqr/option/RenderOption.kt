// Stand-in for AwesomeQRCode (not served) RenderOption.
package com.github.sumimakito.awesomeqr.option

import com.github.sumimakito.awesomeqr.option.color.Color

/**
 * Holds only these five options; the real AwesomeQR RenderOption also carries others, such as the
 * error correction level, pattern scale and logo.
 */
class RenderOption {
    var content = ""
    var size = 800
    var borderWidth = 20
    var roundedPatterns = false
    var color = Color(false, android.graphics.Color.WHITE, android.graphics.Color.WHITE, android.graphics.Color.BLACK)
}
