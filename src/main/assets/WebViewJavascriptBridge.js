/* Page side of BridgeWebView. It is injected through a javascript: URL: no line comments, no percent or hash signs. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [], handlers = {}, callbacks = {}, defaultHandler = null, uid = 0;
    function frame() {
        var f = document.createElement('iframe');
        f.style.display = 'none';
        document.documentElement.appendChild(f);
        return f;
    }
    var signalFrame = frame(), returnFrame = frame();
    function post(message, callback) {
        if (callback) {
            message.callbackId = 'js_cb_' + (++uid) + '_' + new Date().getTime();
            callbacks[message.callbackId] = callback;
        }
        queue.push(message);
        signalFrame.src = 'yy://__QUEUE_MESSAGE__/';
    }
    function dispatch(json) {
        var message = JSON.parse(json), callback, handler, reply;
        if (message.responseId) {
            callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        reply = function (data) {
            if (message.callbackId) {
                post({ responseId: message.callbackId, responseData: data });
            }
        };
        handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, reply);
        } else {
            reply('');
        }
    }
    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            post({ handlerName: name, data: data }, callback);
        },
        send: function (data, callback) {
            post({ data: data }, callback);
        },
        _fetchQueue: function () {
            if (queue.length) {
                var json = JSON.stringify(queue);
                queue = [];
                returnFrame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(json);
            }
        },
        _handleMessageFromNative: dispatch
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
