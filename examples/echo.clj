;; Starts Jetty on the port given as the first argument and answers every
;; request with its method, path and body.
(import '(org.eclipse.jetty.server Server)
        '(ring.adapter.jetty9.handlers SyncProxyHandler))

(defn handler [request]
  {:status 200
   :headers {"Content-Type" "text/plain; charset=utf-8"}
   :body (str (name (:request-method request)) " " (:uri request) "\n"
              (slurp (:body request)))})

(let [server (Server. (Integer/parseInt (first *command-line-args*)))]
  (.setHandler server (SyncProxyHandler. handler {}))
  (.start server)
  (.join server))
