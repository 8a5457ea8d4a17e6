package fenvero.net.patronnew.a1objects

/**
 * One key/value row of the appSettings table.
 */
class A1AppSetting() {
    var id = ""
    var value = ""

    constructor(id: String, value: String) : this() {
        this.id = id
        this.value = value
    }
}
