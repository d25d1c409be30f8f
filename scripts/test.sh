#!/usr/bin/env bash
# Builds log4x and runs all its tests, with a real Kafka broker started for them and stopped after.
set -euo pipefail
cd "$(dirname "$0")/.."
trap 'scripts/kafka-broker.sh stop' EXIT
eval "export $(scripts/kafka-broker.sh start | tail -1)"
mvn -B verify
