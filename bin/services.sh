#!/usr/bin/env bash
# Starts the servers the program talks to on this machine, where they are down: PostgreSQL (databases
# "toro" and "toro_test"), ZooKeeper, a Kafka broker (KRaft), an LDAP directory, an SMTP server
# (GreenMail), Memcached, Redis, the search index (Solr, cores "toro" and "toro_test"), and the
# stand-in server of stubs/server. Ports are those of application.properties. Java servers come
# from services/pom.xml; their data and logs go to services/target.
# Usage: bin/services.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
work=services/target
mkdir -p "$work"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
await() {
  for _ in $(seq 90); do up "$1" && return 0; sleep 1; done
  echo "$2 did not come up on port $1 (log: $work/$2.log)" >&2; return 1
}
run() { # name port command...
  local name=$1 port=$2; shift 2
  up "$port" && return 0
  nohup "$@" > "$work/$name.log" 2>&1 &
  echo $! > "$work/$name.pid"
}

start() {
  if ! pg_isready -q -h 127.0.0.1 -p 5432; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
  fi
  for _ in $(seq 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
  for db in toro toro_test; do
    psql -h 127.0.0.1 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='$db'" | grep -q 1 \
      || psql -h 127.0.0.1 -U postgres -c "CREATE DATABASE $db"
  done

  if ! up 6379; then
    redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no --dir /tmp --logfile "$PWD/$work/redis.log"
  fi
  if ! up 11211; then
    command -v memcached >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq memcached >/dev/null; }
    memcached -d -u root -l 127.0.0.1 -p 11211
  fi

  [ "$work/services.cp" -nt services/pom.xml ] || mvn -B -q -f services/pom.xml dependency:build-classpath -Dmdep.outputFile=target/services.cp
  local cp; cp=$(cat "$work/services.cp")

  run zookeeper 2181 java -Xmx256m -cp "$cp" -Dzookeeper.admin.enableServer=false \
    org.apache.zookeeper.server.ZooKeeperServerMain 2181 "$PWD/$work/zookeeper"

  if ! up 9092; then
    { cat services/kafka.properties; echo "log.dirs=$PWD/$work/kafka"; } > "$work/kafka.properties"
    if [ ! -f "$work/kafka/meta.properties" ]; then
      java -cp "$cp" kafka.tools.StorageTool format -c "$work/kafka.properties" \
        -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid 2>/dev/null | tail -1)" > "$work/kafka-format.log" 2>&1
    fi
    run kafka 9092 java -Xmx512m -cp "$cp" kafka.Kafka "$work/kafka.properties"
  fi

  run ldap 10389 java -Xmx256m -cp "$cp" com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --baseDN dc=example,dc=org --port 10389 --ldifFile services/ldap/directory.ldif

  run greenmail 2500 java -Xmx256m -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=2500 \
    -Dgreenmail.imap.hostname=127.0.0.1 -Dgreenmail.imap.port=1143 \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -Dgreenmail.auth.disabled \
    -cp "$cp" com.icegreen.greenmail.standalone.GreenMailStandaloneRunner

  # the search index: the program's core and the tests' own, with the configuration set of services/solr
  for core in toro toro_test; do
    mkdir -p "$work/solr/$core"
    [ -f "$work/solr/$core/core.properties" ] || printf 'name=%s\nconfigSet=toro\n' "$core" > "$work/solr/$core/core.properties"
  done
  # (Solr's own runner of solr-core: Jetty with Solr's dispatch filter, 127.0.0.1:8983/solr, the Solr home is its directory)
  run solr 8983 env -C services/solr java -Xmx512m -cp "$cp" -DcoreRootDirectory="$PWD/$work/solr" \
    org.apache.solr.client.solrj.embedded.JettySolrRunner

  await 2181 zookeeper; await 9092 kafka; await 10389 ldap; await 2500 greenmail; await 8983 solr

  # stand-ins for the platform's other services and for outside services (stubs/server)
  if ! up 8090; then
    local stubcp; stubcp=$(tr ':' '\n' < "$work/services.cp" | grep -E '/(kafka-clients|jackson-(core|databind|annotations)|slf4j-(api|simple)|lz4-java|snappy-java|zstd-jni)-[0-9]' | paste -sd:)
    rm -rf "$work/stubserver"
    javac -nowarn -encoding UTF-8 -d "$work/stubserver" -cp "$stubcp" $(find stubs/server/src/main/java -name '*.java')
    run stubserver 8090 java -Xmx256m -Djava.awt.headless=true -Dorg.slf4j.simpleLogger.defaultLogLevel=warn \
      -Dstubs.version="$(sed -n 's/^justconnect\.version=//p' src/main/resources/application.properties)" \
      -cp "$work/stubserver:$stubcp" stubserver.StubServer
  fi
  await 8090 stubserver
}

stop() {
  for f in "$work"/*.pid; do [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null; rm -f "$f"; done
  return 0
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
