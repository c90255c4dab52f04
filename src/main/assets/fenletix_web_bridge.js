// Page side of the com.fenletix.web bridge (BridgeWebView). Put into each page when it finished
// loading. Pages call WebViewJavascriptBridge.callHandler(name, data, callback) and register their
// own handlers (e.g. "gsCallJS") with registerHandler(name, function (data, reply) {...}).
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [], handlers = {}, callbacks = {}, seq = 0;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function post(msg) {
        queue.push(msg);
        frame.src = 'gsbridge://__queue__/' + seq++;
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, fn) {
            handlers[name] = fn;
        },
        callHandler: function (name, data, callback) {
            var msg = {handlerName: name, data: data};
            if (typeof callback === 'function') {
                msg.callbackId = 'JS_CB_' + (seq++) + '_' + Date.now();
                callbacks[msg.callbackId] = callback;
            }
            post(msg);
        },
        _fetchQueue: function () {
            var text = JSON.stringify(queue);
            queue = [];
            return text;
        },
        _handleMessageFromNative: function (json) {
            var msg = JSON.parse(json);
            if (msg.responseId) {
                var cb = callbacks[msg.responseId];
                delete callbacks[msg.responseId];
                if (cb) {
                    cb(msg.responseData);
                }
                return;
            }
            var reply = function (data) {
                if (msg.callbackId) {
                    post({responseId: msg.callbackId, responseData: data});
                }
            };
            var fn = handlers[msg.handlerName];
            if (fn) {
                fn(msg.data, reply);
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(ready);
})();
