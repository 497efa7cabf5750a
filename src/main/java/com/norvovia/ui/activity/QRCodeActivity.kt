package com.norvovia.ui.activity

/** 配置开启 OpenCV 扫码时使用的扫码页，识别与返回方式同 ScannerActivity。 */
class QRCodeActivity : ScannerActivity()
