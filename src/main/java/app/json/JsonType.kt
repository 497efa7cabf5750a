package app.json

/** Gson's type token, which the type-token subclasses extend. */
typealias JsonType<T> = com.google.gson.reflect.TypeToken<T>
