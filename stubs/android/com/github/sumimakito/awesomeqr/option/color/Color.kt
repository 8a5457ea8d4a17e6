// Stand-in for AwesomeQRCode (not served) Color: background, light and dark module colours.
package com.github.sumimakito.awesomeqr.option.color

class Color(var auto: Boolean, var background: Int, var light: Int, var dark: Int)
