Your account on ${url}
