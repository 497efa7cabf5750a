package helper

typealias TopSwitchHelper = app.quickswitch.QuickSwitchController
