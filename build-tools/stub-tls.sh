#!/usr/bin/env bash
# Makes the account API stand-in's TLS files in <dir>: server.p12 (a self-signed RSA key and certificate
# naming the five API host names) and truststore.p12 (that certificate alone), both PKCS12 with the
# password changeit. Leaves them alone when both already exist.
# Usage: stub-tls.sh <dir>
set -euo pipefail
dir=$1
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
san=dns:api.service.example,dns:api.vpn-backend.example,dns:api.service-host.example
san=$san,dns:api.vpn-service.example,dns:api.vpnservice.example
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias server -file "$dir/server.crt" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass changeit
rm "$dir/server.crt"
