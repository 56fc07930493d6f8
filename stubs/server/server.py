# Stand-in for the app's backend, which can't be had: it keeps its records in memory (loaded from
# seed.json) and computes the answers to the app's calls from them.
# Usage: python3 stubs/server/server.py [--host 127.0.0.1]; ports 5500-5503 and 5555; SIGTERM stops it.
# POST /__reset reloads the seed. Endpoints live in routes_<area>.py (store.route), each one loaded at start.
# It speaks HTTPS with the test certificate tls-cert.pem (key tls-key.pem; made for this stand-in alone, valid for
# localhost and 127.0.0.1-127.0.0.30), which the tests trust.
import argparse, glob, importlib, json, os, signal, ssl, sys, threading, traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.dont_write_bytecode = True  # no __pycache__ in the checkout
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import store

HERE = os.path.dirname(os.path.abspath(__file__))
PORTS = [5500, 5501, 5502, 5503, 5555]


class Handler(BaseHTTPRequestHandler):
    def handle_call(self):
        path = self.path.split('?')[0]
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        with store.LOCK:
            try:
                code, answer = self.dispatch(path, body)
            except Exception as error:
                traceback.print_exc()
                code, answer = 500, store.fail('%s: %s' % (type(error).__name__, error))
        raw = json.dumps(answer, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def dispatch(self, path, body):
        if path == '/__reset' and self.command == 'POST':
            store.load()
            return 200, store.ok(msg='reset')
        name, suffix = path[len('/api/'):], ''
        if (self.command, name) not in store.ROUTES and '/' in name:
            name, suffix = name.rsplit('/', 1)
        if not path.startswith('/api/') or (self.command, name) not in store.ROUTES:
            return 404, store.fail('No route %s %s' % (self.command, path))
        handler, auth, types = store.ROUTES[(self.command, name)]
        req = store.Request(self.command, suffix, body, self.headers.get('Authorization', ''))
        if auth and req.user is None:
            return 401, store.fail('Not logged in')
        if types and req.user['type'] not in types:
            return 403, store.fail('Not for a %s' % req.user['type'])
        answer = handler(req)
        return answer if isinstance(answer, tuple) else (200, answer)

    do_GET = do_POST = do_PUT = do_DELETE = handle_call

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--host', default='127.0.0.1')
    host = parser.parse_args().host
    for module in sorted(glob.glob(os.path.join(HERE, 'routes_*.py'))):
        importlib.import_module(os.path.basename(module)[:-3])
    store.load()
    servers = [ThreadingHTTPServer((host, port), Handler) for port in PORTS]
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, 'tls-cert.pem'), os.path.join(HERE, 'tls-key.pem'))
    for server in servers:  # the handshake runs in the request's own thread, on its first read
        server.socket = tls.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    for server in servers:
        threading.Thread(target=server.serve_forever, args=(0.1,), daemon=True).start()
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    print('server stand-in listening on %s ports %s' % (host, ', '.join(map(str, PORTS))), flush=True)
    while not stop.wait(0.5):
        pass
    for server in servers:
        server.shutdown()
        server.server_close()


if __name__ == '__main__':
    main()
