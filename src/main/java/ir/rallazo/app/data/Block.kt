package ir.rallazo.app.data

// t: نوع بلاک، x: متن آن
data class Block(val t: String, val x: String)
