#!/bin/sh
# Re-creates the resources from the code: message bundles, placeholder images/sounds, helpset.
# Run from anywhere; existing images are kept, bundles and helpset are rewritten.
set -e
D=$(cd "$(dirname "$0")" && pwd)
R=${1:-$(cd "$D/../.." && pwd)}
python3 "$D/collect_keys.py" "$R" /tmp/resource-keys.json
ROOT="$R" python3 "$D/write_bundles.py" /tmp/resource-keys.json
python3 "$D/make_images.py" "$R"
python3 "$D/make_help.py" "$R"
