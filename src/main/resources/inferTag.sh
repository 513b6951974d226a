#!/bin/sh
# Prints the vMAJOR.MINOR.PATCH tag of HEAD in the pipeline's clone. When HEAD has none, it tags HEAD
# with the highest such tag's patch number raised by one (v0.0.1 first) and pushes it to origin.
cd "${BITBUCKET_CLONE_DIR:-.}" || exit 1
highestTag() {
  git tag --list --sort=-v:refname "$@" | grep -E '^v[0-9]+\.[0-9]+\.[0-9]+$' | head -n 1
}
tag=$(highestTag --points-at HEAD)
if [ -z "$tag" ]; then
  last=$(highestTag)
  last=${last:-v0.0.0}
  tag="${last%.*}.$((${last##*.} + 1))"
  git tag "$tag" || exit 1
  if git remote | grep -qx origin; then
    git push origin "$tag" || exit 1
  fi
fi
echo "$tag"
