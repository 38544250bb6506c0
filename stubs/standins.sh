#!/usr/bin/env bash
# Starts and stops the test stand-ins for the app's back end and socket.io server (not the real
# servers): one Java process, back end on 127.0.0.1:443, socket.io on 127.0.0.2:443 (needs root).
# Usage: bash stubs/standins.sh start | stop | run <command...>
#   run: start, run the command, stop, and exit with the command's status.
set -u
here=$(cd "$(dirname "$0")" && pwd)
backend=$here/backend
target=$backend/target
pidfile=$target/standins.pid
log=$target/standins.log

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }

answers() { (exec 3<>"/dev/tcp/$1/443") 2>/dev/null; }

stop() {
    if running; then
        local pid; pid=$(cat "$pidfile")
        kill "$pid"
        for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "stand-ins stopped"
    fi
    rm -f "$pidfile"
}

start() {
    stop
    local out
    out=$(cd "$backend" && mvn -B -q compile 2>&1) || { echo "$out" >&2; echo "stand-ins: build failed" >&2; return 1; }
    java -cp "$target/classes:$target/lib/*" standin.StandIns "$backend" >"$log" 2>&1 &
    echo $! >"$pidfile"
    for _ in $(seq 1 150); do
        if ! running; then echo "stand-ins: exited, see $log" >&2; cat "$log" >&2; rm -f "$pidfile"; return 1; fi
        if answers 127.0.0.1 && answers 127.0.0.2; then echo "stand-ins up (pid $(cat "$pidfile"), log $log)"; return 0; fi
        sleep 0.2
    done
    echo "stand-ins: ports did not answer, see $log" >&2
    stop
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        [ $# -gt 0 ] || { echo "usage: $0 run <command...>" >&2; exit 2; }
        start || exit 1
        trap 'stop; exit 130' INT TERM
        "$@"
        status=$?
        stop
        exit $status ;;
    *) echo "usage: $0 start | stop | run <command...>" >&2; exit 2 ;;
esac
