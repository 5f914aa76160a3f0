name
owner
