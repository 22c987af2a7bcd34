(ns ring.adapter.jetty9.handlers.sync-test
  (:require [clojure.test :refer [deftest is testing]])
  (:import (java.io ByteArrayInputStream File)
           (java.net URI)
           (java.net.http HttpClient HttpRequest HttpRequest$BodyPublishers HttpResponse$BodyHandlers)
           (org.eclipse.jetty.server Server ServerConnector)
           (ring.adapter.jetty9.handlers SyncProxyHandler)))

(defn- serve
  "Runs f with the base URL of a Jetty server on a free loopback port that
  serves handler through SyncProxyHandler."
  [handler f]
  (let [server (Server.)
        connector (doto (ServerConnector. server) (.setHost "127.0.0.1") (.setPort 0))]
    (.addConnector server connector)
    (.setHandler server (SyncProxyHandler. handler {}))
    (.start server)
    (try (f (str "http://127.0.0.1:" (.getLocalPort connector)))
         (finally (.stop server)))))

(defn- send! [builder]
  (.send (HttpClient/newHttpClient) (.build builder) (HttpResponse$BodyHandlers/ofString)))

(defn- get! [url]
  (send! (HttpRequest/newBuilder (URI. url))))

(deftest serves-a-request-end-to-end
  (let [seen (atom nil)
        handler (fn [request]
                  (reset! seen (assoc request :body (slurp (:body request))))
                  {:status 201
                   :headers {"X-Multi" ["a" "b"] "Content-Type" "text/plain"}
                   :body "créé"})]
    (serve handler
           (fn [base]
             (let [response (send! (-> (HttpRequest/newBuilder (URI. (str base "/echo?a=1&b=2")))
                                       (.header "X-Test" "one")
                                       (.header "X-Test" "two")
                                       (.POST (HttpRequest$BodyPublishers/ofString "hello"))))]
               (is (= 201 (.statusCode response)))
               (is (= ["a" "b"] (vec (.allValues (.headers response) "x-multi"))))
               (is (= "créé" (.body response)))
               (is (= {:request-method :post :uri "/echo" :query-string "a=1&b=2"
                       :scheme :http :protocol "HTTP/1.1" :remote-addr "127.0.0.1"
                       :server-name "127.0.0.1" :body "hello" :x-test "one,two"}
                      (-> @seen
                          (select-keys [:request-method :uri :query-string :scheme :protocol
                                        :remote-addr :server-name :body])
                          (assoc :x-test (get-in @seen [:headers "x-test"])))))
               (is (= (Integer/parseInt (re-find #"\d+$" base)) (:server-port @seen))))))))

(deftest writes-every-body-kind
  (let [file (doto (File/createTempFile "body" ".txt") (.deleteOnExit) (spit "from a file"))
        bodies {"/seq" (list "a" "b" "c")
                "/file" file
                "/stream" (ByteArrayInputStream. (.getBytes "from a stream" "UTF-8"))
                "/nil" nil}]
    (serve (fn [request] {:status 200 :body (bodies (:uri request))})
           (fn [base]
             (is (= {"/seq" "abc" "/file" "from a file" "/stream" "from a stream" "/nil" ""}
                    (into {} (for [path (keys bodies)]
                               [path (.body (get! (str base path)))]))))))))

(deftest jetty-answers-when-the-handler-does-not
  (serve (fn [request]
           (case (:uri request)
             "/missing" nil
             "/broken" (throw (IllegalStateException. "broken handler"))))
         (fn [base]
           (testing "nil leaves the request to Jetty's 404"
             (is (= 404 (.statusCode (get! (str base "/missing"))))))
           (testing "an exception from the handler becomes a 500"
             (is (= 500 (.statusCode (get! (str base "/broken")))))))))

(deftest namespace-functions-take-over-existing-handlers
  (let [handler (SyncProxyHandler. (constantly nil) {})
        to-string (intern 'ring.adapter.jetty9.handlers.sync '-toString)
        default (str handler)]
    (try
      (alter-var-root to-string (constantly (fn [_] "redefined")))
      (is (= "redefined" (str handler)))
      (finally
        (.unbindRoot to-string)))
    (is (= default (str handler)))
    (testing "without -handle, handle throws and names the missing function"
      (let [handle (intern 'ring.adapter.jetty9.handlers.sync '-handle)
            root @handle]
        (try
          (.unbindRoot handle)
          (is (thrown-with-msg? UnsupportedOperationException #"sync/-handle not defined"
                                (.handle handler nil nil nil)))
          (finally
            (.bindRoot handle root)))))))
