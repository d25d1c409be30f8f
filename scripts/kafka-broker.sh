#!/usr/bin/env bash
# Starts or stops one real Kafka broker (3.9.1, a single KRaft node on 127.0.0.1) for the tests.
#   scripts/kafka-broker.sh start   fetch the broker with Maven (once), format, start, wait;
#                                   prints KAFKA_BOOTSTRAP=127.0.0.1:<port> as its last line
#   scripts/kafka-broker.sh stop    stop the broker started by 'start' (by its pid file)
# Env: KAFKA_PORT (client port, default 19092), KAFKA_CONTROLLER_PORT (default KAFKA_PORT+1),
#      KAFKA_DIR (work folder: config, data, logs, pid; default /tmp/log4x-kafka-<port>),
#      KAFKA_LIB (broker jars; default /tmp/log4x-kafka-lib). Needs JDK 11+ and Maven.
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd)
PORT=${KAFKA_PORT:-19092}
CPORT=${KAFKA_CONTROLLER_PORT:-$((PORT + 1))}
DIR=${KAFKA_DIR:-/tmp/log4x-kafka-$PORT}
LIB=${KAFKA_LIB:-/tmp/log4x-kafka-lib}
PIDFILE=$DIR/broker.pid
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

start() {
    if running; then
        echo "broker already running (pid $(cat "$PIDFILE"))"
        echo "KAFKA_BOOTSTRAP=127.0.0.1:$PORT"
        return 0
    fi
    if [ ! -f "$LIB/kafka_2.13-3.9.1.jar" ]; then
        echo "fetching the Kafka broker into $LIB"
        local log
        log=$(mktemp)
        mvn -B -f "$HERE/kafka-broker/pom.xml" dependency:copy-dependencies \
            -DincludeScope=runtime -DoutputDirectory="$LIB" > "$log" 2>&1 || { cat "$log"; rm -f "$log"; exit 1; }
        rm -f "$log"
    fi
    rm -rf "$DIR"
    mkdir -p "$DIR/data"
    cat > "$DIR/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:$CPORT
listeners=PLAINTEXT://127.0.0.1:$PORT,CONTROLLER://127.0.0.1:$CPORT
advertised.listeners=PLAINTEXT://127.0.0.1:$PORT
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$DIR/data
num.partitions=1
auto.create.topics.enable=true
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
    cat > "$DIR/log4j.properties" <<PROPS
log4j.rootLogger=INFO, file
log4j.appender.file=org.apache.log4j.FileAppender
log4j.appender.file.File=$DIR/server.log
log4j.appender.file.layout=org.apache.log4j.PatternLayout
log4j.appender.file.layout.ConversionPattern=[%d] %p %m (%c)%n
PROPS
    local opts=(-cp "$LIB/*" "-Dlog4j.configuration=file:$DIR/log4j.properties")
    local id
    id=$("$JAVA" "${opts[@]}" kafka.tools.StorageTool random-uuid)
    "$JAVA" "${opts[@]}" kafka.tools.StorageTool format -t "$id" -c "$DIR/server.properties" > "$DIR/format.log" 2>&1 \
        || { cat "$DIR/format.log"; exit 1; }
    nohup "$JAVA" -Xms256m -Xmx512m "${opts[@]}" kafka.Kafka "$DIR/server.properties" > "$DIR/stdout.log" 2>&1 &
    echo $! > "$PIDFILE"
    for _ in $(seq 1 120); do
        if ! running; then
            echo "broker exited during start-up:"; tail -n 40 "$DIR/stdout.log" "$DIR/server.log" 2>/dev/null
            rm -f "$PIDFILE"; exit 1
        fi
        if grep -q "Kafka Server started" "$DIR/server.log" 2>/dev/null && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
            echo "broker started (pid $(cat "$PIDFILE")), logs in $DIR"
            echo "KAFKA_BOOTSTRAP=127.0.0.1:$PORT"
            return 0
        fi
        sleep 1
    done
    echo "broker did not start within 120 s:"; tail -n 40 "$DIR/server.log" 2>/dev/null
    stop; exit 1
}

stop() {
    if ! running; then
        echo "no broker running for $DIR"; rm -f "$PIDFILE"; return 0
    fi
    local pid
    pid=$(cat "$PIDFILE")
    kill "$pid"
    for _ in $(seq 1 30); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 1
    done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    rm -f "$PIDFILE"
    echo "broker stopped (pid $pid)"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
