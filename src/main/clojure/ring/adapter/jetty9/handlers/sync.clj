(ns ring.adapter.jetty9.handlers.sync
  "The functions that SyncProxyHandler delegates to. A Ring handler runs on
  Jetty's request thread; every method without a function here keeps
  Handler.Abstract's behaviour."
  (:require [clojure.java.io :as io]
            [clojure.string :as str])
  (:import (java.io File InputStream OutputStream)
           (org.eclipse.jetty.http HttpField)
           (org.eclipse.jetty.io Content$Sink)
           (org.eclipse.jetty.server Request Response)
           (org.eclipse.jetty.util Callback)))

(defn -init [handler options]
  [[] {:handler handler :options options}])

(defn- request-headers [^Request request]
  (reduce (fn [headers ^HttpField field]
            (update headers (str/lower-case (.getName field))
                    #(if % (str % "," (.getValue field)) (.getValue field))))
          {}
          (.getHeaders request)))

(defn- ring-request [^Request request]
  (let [uri (.getHttpURI request)]
    {:server-port    (Request/getServerPort request)
     :server-name    (Request/getServerName request)
     :remote-addr    (Request/getRemoteAddr request)
     :uri            (.getPath uri)
     :query-string   (.getQuery uri)
     :scheme         (keyword (.getScheme uri))
     :request-method (keyword (str/lower-case (.getMethod request)))
     :protocol       (.getProtocol (.getConnectionMetaData request))
     :headers        (request-headers request)
     :body           (Request/asInputStream request)}))

(defn- write-body [body ^OutputStream out]
  (cond
    (nil? body) nil
    (or (string? body) (instance? File body)) (io/copy body out)
    (seq? body) (doseq [chunk body] (io/copy (str chunk) out))
    (instance? InputStream body) (with-open [in body] (io/copy in out))
    :else (throw (IllegalArgumentException. (str "Unsupported response body: " (class body))))))

(defn -handle [this ^Request request ^Response response ^Callback callback]
  (if-let [{:keys [status headers body]} ((:handler (.state this)) (ring-request request))]
    (let [fields (.getHeaders response)]
      (.setStatus response (int status))
      (doseq [[name value] headers
              value (if (string? value) [value] value)]
        (.add fields (str name) (str value)))
      (write-body body (Content$Sink/asOutputStream response))
      (.succeeded callback)
      true)
    false))
