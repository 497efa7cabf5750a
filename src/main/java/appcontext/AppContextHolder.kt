package appcontext

import android.app.Application
import android.content.Context

/** The application context, set once by the Application at start; callers use each of these names. */
object AppContextHolder {
    private lateinit var application: Application

    @get:JvmName("context")
    val context: Context get() = application

    fun init(app: Application) {
        application = app
    }

    fun getContext(): Context = application

    fun get(): Context = application

    fun appContext(): Context = application

    fun getAppContext(): Context = application

    fun getApplication(): Application = application
}
