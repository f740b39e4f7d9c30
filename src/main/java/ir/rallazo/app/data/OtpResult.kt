package ir.rallazo.app.data

/** نتیجه‌ی درخواست کد یکبار مصرف */
data class OtpResult(val msg: String, val wait: Int, val isNew: Boolean, val terms: String)
