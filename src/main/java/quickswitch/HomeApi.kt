package quickswitch

typealias HomeApi = app.quickswitch.QuickSwitchController
