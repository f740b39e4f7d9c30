package ir.rallazo.app.data

/** نتیجه‌ی لیست صفحه‌بندی‌شده */
data class Paged<T>(val items: List<T>, val total: Int, val page: Int, val pages: Int)
